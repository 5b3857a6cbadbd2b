/*
 * Shows the rules layout. It sets the activity's back button to a back icon and routes clicks on
 * it here, where they call showToggle. On resume it also calls setTouchModeAboveNone.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meltazo.h4plus.R;

public class RulesFragment extends SelnevikBaseFragment {
      @Override
      public void onCreate( Bundle savedInstanceState ) {
         super.onCreate( savedInstanceState );
      }

      @Override
      public void onActivityCreated( Bundle savedInstanceState ) {
         super.onActivityCreated( savedInstanceState );
      }

      @Override
      public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
         View view = inflater.inflate( R.layout.selnevik_frag_rules, null );
         initActionTitle();
         // The main bottom area is hidden while this screen is shown.
         hideMainBottom();
         return view;
      }

      private void initActionTitle() {
         // Only the back button is set up here, so the other action bar views keep the state that
         // earlier fragments gave them.
         ImageButton actionBack = (ImageButton) getActivity().findViewById( R.id.action_menuAndback );
         actionBack.setImageResource( R.drawable.ip116s_ic_back );
         actionBack.setOnClickListener( this );
      }

      @Override
      public void onResume() {
         super.onResume();
         setTouchModeAboveNone();
      }

      @Override
      public void onClick(View v) {
         switch (v.getId()) {
            case R.id.action_menuAndback:
               showToggle();
               break;
         }
      }
}
