// Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads), which no registry here serves.
package com.facebook.ads;

public class AdError {
}
