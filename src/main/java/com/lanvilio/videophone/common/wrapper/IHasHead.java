/*
 * Contract for items with a head identifier, a settable head path and an online state.
 */
package com.lanvilio.videophone.common.wrapper;

public interface IHasHead {

    String FILE_LOADED_BUT_EMPTY = "FILE_LOADED_BUT_EMPTY";

    String getHeadId();

    String getHeadPath();

    void setHeadPath(String headPath);

    boolean isOnline();
}
