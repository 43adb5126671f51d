package com.obvalin.utility.placeapi;

/**
 * Answer of the places autocomplete call; only the type is used (ApiInterface).
 */
public class AutoComplete {
}
