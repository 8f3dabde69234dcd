/*
 * Declares an empty marker type with no fields or behavior.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

public class SubmitTaskEvent {

}
