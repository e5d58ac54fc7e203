/*
 * Static helpers for deleting and stopping: deleteFile removes a directory tree depth-first,
 * children before their folder, and killAppProcesses asks the activity manager to kill a package's
 * background processes, reaching it through AppContextHolder's context.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import android.app.Activity;
import android.app.ActivityManager;

import java.io.File;

public class CleanUtils {
    public static boolean deleteFile(File deleteThisOne) {
        if (deleteThisOne.isDirectory()) {
            String[] children = deleteThisOne.list();
            // A folder whose contents cannot be listed cannot be emptied either.
            if (children == null) {
                return false;
            }
            for (String w : children) {
                // The first child that cannot be deleted stops the walk, leaving later children
                // and this folder in place.
                if (!deleteFile(new File(deleteThisOne, w))) {
                    return false;
                }
            }
        }
        return deleteThisOne.delete();
    }

    public static void killAppProcesses(String packagename) {
        // Null or empty names do nothing; any other name needs
        // AppContextHolder.sApplicationContext already set.
        if (packagename != null && !packagename.isEmpty()) {
            ActivityManager am = (ActivityManager) AppContextHolder.sApplicationContext.getSystemService(Activity.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packagename);
        }
    }
}
