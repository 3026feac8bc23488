package com.lanvilio.videophone.service;

import com.lanvilio.event.IObserver;
import com.lanvilio.upgrade.UpdateManager;

/**
 * Observer with an empty default for every UiEvent, so a subclass overrides only what it handles;
 * updateCheckResult and closeContactDetailFragment receive the single argument UiManger sends.
 */
public class UiObserver implements IObserver<UiManger> {

    public void callFinish() {

    }

    public void closeContactDetailFragment(String key) {
    }

    public void closeOrgFragment() {

    }

    public void callEstablish() {

    }

    public void closeMeetingNow() {
    }

    public void closeAddFavorite() {
    }

    public void notifyMeetingContactData() {

    }

    public void updateCheckResult(UpdateManager.UpdateInfo updateInfo) {
    }

    public void preLoginOut() {

    }
}
