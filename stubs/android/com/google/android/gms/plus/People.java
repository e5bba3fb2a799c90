// Stand-in for Google+ sign-in (play-services-plus People): the signed-in person from the runner's properties.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    public Person getCurrentPerson(GoogleApiClient client) {
        if (Plus.accountName() == null) {
            return null;
        }
        String id = System.getProperty("stub.google.id");
        String gender = System.getProperty("stub.google.gender", "");
        return new Person(System.getProperty("stub.google.name"),
                id == null ? null : "https://plus.google.com/" + id,
                gender.equalsIgnoreCase("male") ? Person.Gender.MALE
                        : gender.equalsIgnoreCase("female") ? Person.Gender.FEMALE : -1);
    }
}
