/*
 * Common abstract parent for the app's support-library fragments; it adds no members of its own.
 */
package com.obralia.chessmemorizer.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
