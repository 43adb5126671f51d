package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * Text to append to a file of the given type and name (see FileWriterTask).
 */
public class FileData {

    public Constants.FileType type;
    public String name;
    public String content;
}
