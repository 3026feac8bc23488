/*
 * Keeps a fixed set of view creators and acts as the switcher's view factory. It builds a
 * creator's view by tag and lets callers fetch the creator itself by the same tag.
 */
package com.lanvilio.videophone.settings.cloud;

import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.videophone.view.ExViewSwitcher;

public class CommonFactory<T extends IViewCreator> implements ExViewSwitcher.ViewFactory {
    IViewCreator[] mCreators;

    public CommonFactory(IViewCreator... creators) {
        this.mCreators = creators;

    }

    @Override
    public View makeView(int tag, ViewGroup parent) {
        // Uses the first non-null creator with the tag; returns null when there are no creators or
        // no match.
        if (mCreators == null) {
            return null;
        }

        int i = 0;
        for(; i < mCreators.length; ++i) {
            if (mCreators[i] != null && mCreators[i].getTag() == tag) {
                break;
            }
        }
        if (i >= mCreators.length) {
            return null;
        }

        // Builds the view, then calls initView and then bindListener, so the views exist before
        // they are looked up and wired.
        View convertView = mCreators[i].createConvertView(parent);
        mCreators[i].initView();
        mCreators[i].bindListener();
        return convertView;
    }

    /**
     * Unchecked cast to whatever subtype the caller expects, so a mismatch shows up where the
     * caller uses it. Returns null when nothing matches; a null array ends in the catch and also
     * yields null.
     */
    public <Create extends T> Create getCreatorByTag(int tag) {
        try {
            IViewCreator[] creators = mCreators;
            int count = creators.length;

            for(int index = 0; index < count; ++index) {
                IViewCreator creator = creators[index];
                if (creator != null && creator.getTag() == tag) {
                    return (Create) creator;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }
}
