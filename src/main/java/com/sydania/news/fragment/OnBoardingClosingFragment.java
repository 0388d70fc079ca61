/*
 * Shows the organization list as a child fragment, with a finish button that opens the main
 * screen.
 */
package com.sydania.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.R;
import com.sydania.news.activity.FranklyNewsActivity;

/**
 * The last onboarding step: the organizations whose closings to follow (the list the closing
 * settings show), then the main screen.
 */
public final class OnBoardingClosingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frn_fragment_on_boarding_closing, container, false);
        // After recreation the child fragment manager restores the list by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            OrganizationListFragment organizations = new OrganizationListFragment();
            organizations.setFromClosingSettings(true);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frn_layout_organizations, organizations)
                    .commit();
        }
        view.findViewById(R.id.frn_text_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FranklyNewsActivity.createIntent(getActivity()));
                // Finishing the onboarding activity keeps the back button on the main screen from
                // returning to it.
                getActivity().finish();
            }
        });
        return view;
    }
}
