/*
 * Reads and rewrites one JSON settings file on shared storage. Each setter loads the whole file
 * through getJson, changes fields under the "launcher" object or under "client"→"server", and
 * writes the whole object back through writeJson. Nothing is cached, so every call reads the file
 * again. If the file can't be read or parsed, the setters return without writing, and
 * getLauncherObject returns an empty object.
 */
package com.peldara.launcher.Helpers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class IniHelper {

    /**
     * Fixed location shared by every method, so reads and writes always go to the same file.
     */
    private String path = "/storage/emulated/0/Android/data/com.playvicio.game/files/SAMP/settings.json";

    /**
     * Gets the json content of the settings.json, or null when it can't be read
     */
    private JSONObject getJson() {
        try {
            InputStream stream;
            byte[] buffer;
            int size;

            stream = new FileInputStream(this.path);

            // The buffer is sized from available() on a freshly opened stream and filled by a
            // single read call, and that buffer is then decoded as UTF-8 text.
            size = stream.available();
            buffer = new byte[size];
            stream.read(buffer);
            stream.close();

            String content = new String(buffer, "UTF-8");

            return new JSONObject(content);

        } catch (IOException | JSONException e) {
            // A missing file, a read error or malformed JSON all end here, and the method then
            // returns null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Save a json on settings.json
     */
    private void writeJson(JSONObject json) {
        try {
            FileOutputStream stream;

            // Opening a FileOutputStream this way truncates the file, so the whole file is
            // replaced by json.toString(). getBytes() encodes with the platform default charset.
            stream = new FileOutputStream(this.path);
            stream.write(json.toString().getBytes());
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Modify the ip and port of a server
     */
    public void setServer(String ip, int port) {
        JSONObject json = this.getJson();
        // With no readable file, nothing is written and the call does nothing.
        if (json == null) return;
        JSONObject clientObject = null;

        try {
            // getJSONObject throws when "client" or "server" is missing or is not an object. In
            // that case json has not been changed yet, so writeJson below rewrites the original
            // content.
            clientObject = json.getJSONObject("client");
            JSONObject serverObject = clientObject.getJSONObject("server");

            serverObject.put("ip", ip);
            // The port is stored as a JSON number, not as a string.
            serverObject.put("port", port);
            // getJSONObject returns the instance held inside its parent, so the puts above already
            // change json. These re-puts leave the same structure in place.
            clientObject.put("server", serverObject);
            json.put("client", clientObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.writeJson(json);
    }

    /**
     * Modify the nickname of client
     */
    public void setNickname(String nickname) {
        JSONObject json = this.getJson();
        if (json == null) return;
        JSONObject launcherObject = null;

        try {
            // Needs an existing "launcher" object. Without one, the exception is printed and the
            // file is rewritten unchanged.
            launcherObject = json.getJSONObject("launcher");

            launcherObject.put("nickname", nickname);

            json.put("launcher", launcherObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.writeJson(json);
    }

    /**
     * Modify the numstrings setting of the launcher
     */
    public void setNumStrings(int numstrings) {
        JSONObject json = this.getJson();
        if (json == null) return;
        JSONObject launcherObject = null;

        try {
            launcherObject = json.getJSONObject("launcher");

            // Stored as a JSON number under launcher.numstrings.
            launcherObject.put("numstrings", numstrings);

            json.put("launcher", launcherObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.writeJson(json);
    }

    /**
     * Modify booleans preferences
     */
    public void setSwitchs(boolean timestamp, boolean displayfps) {
        JSONObject json = this.getJson();
        if (json == null) return;
        JSONObject launcherObject = null;

        try {
            launcherObject = json.getJSONObject("launcher");

            // Both flags are always written together, so a caller must pass the current value of
            // the one it doesn't mean to change.
            launcherObject.put("timestamp", timestamp);
            launcherObject.put("displayfps", displayfps);

            json.put("launcher", launcherObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.writeJson(json);
    }

    /**
     * Returns the "launcher" section of the settings. It returns an empty JSONObject when the file
     * can't be read, and also when the file has no "launcher" object, because the default from the
     * first line is then kept.
     */
    public JSONObject getLauncherObject() {
        JSONObject json = this.getJson();
        JSONObject launcherObject = new JSONObject();
        if (json == null) return launcherObject;

        try {
            launcherObject = json.getJSONObject("launcher");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return launcherObject;
    }
}
