// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registry):
// the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
