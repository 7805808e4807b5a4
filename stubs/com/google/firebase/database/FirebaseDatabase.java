package com.google.firebase.database;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for Firebase's realtime database: an in-memory tree of values, loaded from the
 * properties file that the system property firebase.database names.
 */
public class FirebaseDatabase {
    static FirebaseDatabase instance;
    final Properties tree = new Properties();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database");
            if (file != null) {
                try (FileReader reader = new FileReader(file)) {
                    instance.tree.load(reader);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, path);
    }
}
