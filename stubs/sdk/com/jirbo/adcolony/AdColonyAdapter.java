// Stand-in for the AdColony mediation adapter: named only as the key of its extras.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
