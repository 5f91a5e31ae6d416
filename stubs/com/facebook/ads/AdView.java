// Stand-in for the Facebook Audience Network SDK's banner AdView (com.facebook.ads); it shows nothing.
package com.facebook.ads;

public class AdView {
}
