// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registry):
// holds the x axis it renders; draws nothing.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.XAxis;

public class XAxisRenderer {

    protected XAxis mXAxis;

    public XAxisRenderer(XAxis xAxis) {
        mXAxis = xAxis;
    }
}
