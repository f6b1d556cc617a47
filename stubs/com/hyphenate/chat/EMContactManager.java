package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hosted chat service's SDK: the logged-in user's contacts, kept in memory.
 * A contact request is taken as accepted at once.
 */
public class EMContactManager {
    private final Set<String> contacts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    EMContactManager() {
    }

    /**
     * reason is ignored in this stub, while the SDK delivers it to the invited user with the
     * contact request.
     */
    public void addContact(String username, String reason) throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException("not logged in");
        }
        contacts.add(user + "/" + username);
    }
}
