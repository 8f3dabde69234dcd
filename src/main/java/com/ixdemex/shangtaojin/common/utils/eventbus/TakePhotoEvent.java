/*
 * Carries an integer code, one photo path and a list of paths; SUCCESS, START_CROP and FAIL name
 * codes 1 to 3.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

import java.util.ArrayList;

public class TakePhotoEvent {
    public int code;
    public String photoPath;
    public ArrayList<String> pathList;

    public static final int SUCCESS = 1;
    public static final int START_CROP = 2;
    public static final int FAIL = 3;
}
