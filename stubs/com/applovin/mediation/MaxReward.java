// Stand-in for AppLovin MAX (an ad service): only what the project calls; it logs under "AppLovin".
package com.applovin.mediation;

public class MaxReward {
}
