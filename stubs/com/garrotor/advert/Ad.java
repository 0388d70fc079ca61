// Stand-in for the Verve ad SDK's ad handed to a click listener. The stand-in never loads one.
package com.garrotor.advert;

public class Ad {
}
