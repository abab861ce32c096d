/*
 * Inflates the affiliated-schools layout and looks up its toolbar, title, school list container
 * and two buttons once, exposing them as final fields; the root view must be a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.torlator.csmandroid.R;

/**
 * View binding of res/layout/activity_affiliated_schools.xml.
 */
public final class ActivityAffiliatedSchoolsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView affiliatedSchoolTitle;
    public final LinearLayout affiliatedLayout;
    public final Button btnSkip;
    public final Button btnConfirm;

    private ActivityAffiliatedSchoolsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById yields null for an id missing from the layout, so any of these fields can
        // be null.
        toolbar = rootView.findViewById(R.id.toolbar);
        affiliatedSchoolTitle = rootView.findViewById(R.id.affiliated_school_title);
        affiliatedLayout = rootView.findViewById(R.id.affiliated_layout);
        btnSkip = rootView.findViewById(R.id.btn_skip);
        btnConfirm = rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityAffiliatedSchoolsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the inflated root comes back unattached and its XML layout params
        // are not turned into LayoutParams.
        return new ActivityAffiliatedSchoolsBinding((LinearLayout) inflater.inflate(R.layout.activity_affiliated_schools, null, false));
    }
}
