package com.sydania.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sydania.news.R;
import com.sydania.news.activity.FranklyNewsActivity;

/**
 * Last onboarding step: the closings organizations to follow, then on to the main screen.
 */
public class OnBoardingClosingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.frn_fragment_closing_settings);
        Button done = new Button(inflater.getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FranklyNewsActivity.createIntent(getActivity()));
                getActivity().finish();
            }
        });
        layout.addView(done);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            OrganizationListFragment list = new OrganizationListFragment();
            list.setFromClosingSettings(true);
            getChildFragmentManager().beginTransaction().add(R.id.frn_fragment_closing_settings, list).commit();
        }
    }
}
