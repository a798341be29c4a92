/*
 * Shows a static rewards layout whose only behaviour is a link that opens a web page through an
 * ACTION_VIEW intent.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;

public class OnlineRewardsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_rewards, container, false);
        // Binding here installs the debounced click listener that routes taps on R.id.link to
        // onLinkClick; no fields are bound.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.link)
    public void onLinkClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://toothapp.example/dental"));
        startActivity(intent);
    }
}
