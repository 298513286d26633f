package me.evtatia.app.ui.fragment;

import me.evtatia.app.ui.activity.EvtaTiaActivity;

/**
 * Forwards action-bar calls to an EvtaTiaActivity host; does nothing when the host is any other
 * kind of activity.
 */
public class ActivityBridgeFragment extends BaseLoginFragment {
    public EvtaTiaActivity.ActionBarHolder getActivityHost() {
        return getActivity() instanceof EvtaTiaActivity ? ((EvtaTiaActivity) getActivity()).getActionBarHolder() : null;
    }

    public void setActivityMode(int mode) {
        if (getActivity() instanceof EvtaTiaActivity) {
            ((EvtaTiaActivity) getActivity()).setActionBarState(mode);
        }
    }

    public void setActivityTitle(String title) {
        if (getActivity() instanceof EvtaTiaActivity) {
            ((EvtaTiaActivity) getActivity()).setActionBarTitle(title);
        }
    }
}
