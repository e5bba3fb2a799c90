// Stand-in for Google+ sign-in (play-services-plus model.people.Person): the profile fields the app reads.
package com.google.android.gms.plus.model.people;

public class Person {

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final String mDisplayName;
    private final String mUrl;
    private final int mGender;

    public Person(String displayName, String url, int gender) {
        mDisplayName = displayName;
        mUrl = url;
        mGender = gender;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** No profile photo is known. */
    public Image getImage() {
        return new Image(null);
    }

    public String getUrl() {
        return mUrl;
    }

    /** Gender.MALE, Gender.FEMALE, or -1 when not given. */
    public int getGender() {
        return mGender;
    }
}
