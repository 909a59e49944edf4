/*
 * Fragment whose only behavior is to inflate the load_insert_ad_fragment layout as its view; it
 * keeps no state, and onDestroyView simply defers to the superclass.
 */
package com.ixvoro.iweather.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvoro.iweather.R;

public class InsertAdFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The final false leaves attaching the view to the container to the fragment framework.
        return inflater.inflate(R.layout.load_insert_ad_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
