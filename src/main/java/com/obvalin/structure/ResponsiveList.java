package com.obvalin.structure;

import java.util.ArrayList;

/**
 * List type of the task models' Parcel-read lists.
 */
public class ResponsiveList<T> extends ArrayList<T> {
}
