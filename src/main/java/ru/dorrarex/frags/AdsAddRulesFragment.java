/*
 * Shows the rules for placing an ad and lets the user go on to ad creation only after ticking a
 * consent checkbox. onCreateView inflates the layout, lets ButterKnife fill the annotated fields,
 * and then wires the button. When the box is unchecked, the button shows an error dialog; when it
 * is checked, it starts the AddEditAds activity.
 */
package ru.dorrarex.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.dorrarex.AddEditAds;
import ru.dorrarex.R;
import ru.dorrarex.inc.Utils;

public class AdsAddRulesFragment extends Fragment {

    private View fView;

    @Bind(R.id.goToAddAdsBtn)
    Button mGoToAddAdsBtn;
    @Bind(R.id.iAgree)
    CheckBox mIAgree;

    /**
     * Factory that attaches an empty arguments bundle. The fragment reads no arguments.
     */
    public static AdsAddRulesFragment newInstance() {

        Bundle args = new Bundle();

        AdsAddRulesFragment fragment = new AdsAddRulesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fView = inflater.inflate(R.layout.fr_ads_add_rules, container, false);

        // Must run before the listener is set, because mGoToAddAdsBtn and mIAgree are null until
        // ButterKnife fills them.
        ButterKnife.bind(this, fView);

        mGoToAddAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is read at click time, so ticking the box after the view is
                // built is enough.
                if (!mIAgree.isChecked()) {
                    Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(
                            getActivity(),
                            "Внимание!");
                    // The text is appended to the dialog's message buffer before show is called.
                    errorFragment.mErrorMessage.append("Вы должны согласиться с условиями размещения объявления\n");
                    errorFragment.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    getActivity().startActivity(new Intent(getActivity(), AddEditAds.class));
                }
            }
        });

        return fView;
    }

}
