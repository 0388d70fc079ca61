package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's ad handed to a click listener. The stand-in never loads one. */
public class Ad {
}
