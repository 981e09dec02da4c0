/*
 * Declares a Fragment subclass with no members, so it keeps Fragment's defaults and creates no
 * view.
 */
package com.selrovia.hospital.fragment;

import android.support.v4.app.Fragment;

public class SugarDataFragment extends Fragment{
}
