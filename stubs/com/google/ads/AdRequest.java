// Stand-in for the ad SDK: shows and fetches no ads.
package com.google.ads;

public class AdRequest {
}
