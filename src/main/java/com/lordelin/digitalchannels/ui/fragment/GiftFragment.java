/*
 * A placeholder fragment built with empty arguments; its back-press hook always returns false and
 * it supplies no wrapper view.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.os.Bundle;
import android.view.View;

public class GiftFragment extends BaseFragment {

    public static GiftFragment newInstance() {
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getWrapperView() {
        return null;
    }

}
