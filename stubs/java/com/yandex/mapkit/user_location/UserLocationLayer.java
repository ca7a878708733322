// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.user_location;

import android.graphics.PointF;

// no location source here: the object listener is kept but never called
public class UserLocationLayer {
    public boolean visible, headingEnabled;
    public UserLocationObjectListener objectListener;
    public PointF anchorNormal, anchorCourse;

    public void setVisible(boolean value) {
        visible = value;
    }

    public void setHeadingEnabled(boolean value) {
        headingEnabled = value;
    }

    public void setObjectListener(UserLocationObjectListener listener) {
        objectListener = listener;
    }

    public void setAnchor(PointF normal, PointF course) {
        anchorNormal = normal;
        anchorCourse = course;
    }

    public void resetAnchor() {
        anchorNormal = null;
        anchorCourse = null;
    }
}
