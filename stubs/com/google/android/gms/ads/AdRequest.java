// Stand-in for Google Mobile Ads' AdRequest: the targeting an ad is asked for with.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    private final Set<String> keywords;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static class Builder {

        private final Set<String> keywords = new LinkedHashSet<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        /** Test devices only matter to served ads, and none are served. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
