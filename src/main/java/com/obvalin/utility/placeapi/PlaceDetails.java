package com.obvalin.utility.placeapi;

/**
 * Answer of the place details call; only the type is used (ApiInterface).
 */
public class PlaceDetails {
}
