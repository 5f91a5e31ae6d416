// Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads), which no registry here serves.
package com.facebook.ads;

public interface Ad {
}
