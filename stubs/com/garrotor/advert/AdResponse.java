// Stand-in for the Verve ad SDK's ad server response; the stand-in's responses hold no ad.
package com.garrotor.advert;

public class AdResponse {
}
