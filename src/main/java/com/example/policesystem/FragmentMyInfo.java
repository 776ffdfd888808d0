package com.example.policesystem;

import android.support.v4.app.Fragment;

/**
 * MainActivity creates this fragment but never adds it to its pager.
 */
public class FragmentMyInfo extends Fragment {
}
