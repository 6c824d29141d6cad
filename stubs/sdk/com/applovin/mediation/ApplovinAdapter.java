// Stand-in for the AppLovin mediation adapter: named only as the key of its extras.
package com.applovin.mediation;

public class ApplovinAdapter {
}
