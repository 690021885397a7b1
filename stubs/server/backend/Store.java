/*
 * Part of the backend stand-in (see Backend): the in-memory store, loaded from the plain data files
 * in stubs/data. Tab-separated files, one row a line, '#' starts a comment line.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Store {
    /** Server settings: the config values the app reads at start. */
    public final Properties config = new Properties();
    /** id, parent id (empty at the root), region type, name */
    public final List<String[]> regions;
    /** id, parent id, type (1 brand, 2 model, 3 sub-model), codename, name */
    public final List<String[]> brandModels;
    /** id, group id, codename, name, possible value */
    public final List<String[]> nameValues;

    public Store(File dir) throws IOException {
        try (InputStream in = new FileInputStream(new File(dir, "config.properties"))) {
            config.load(in);
        }
        regions = rows(new File(dir, "regions.tsv"));
        brandModels = rows(new File(dir, "brandmodels.tsv"));
        nameValues = rows(new File(dir, "namevalues.tsv"));
    }

    static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    public synchronized JSONObject preference() throws Exception {
        JSONObject o = new JSONObject();
        for (String key : config.stringPropertyNames()) {
            String value = config.getProperty(key);
            o.put(key, value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : (Object) Integer.valueOf(value));
        }
        return o;
    }

    public synchronized JSONArray regions() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] r : regions) {
            JSONObject o = new JSONObject().put("I", Integer.parseInt(r[0])).put("N", r[3]).put("RT", Integer.parseInt(r[2]));
            a.put(r[1].isEmpty() ? o.put("RI", JSONObject.NULL) : o.put("RI", Integer.parseInt(r[1])));
        }
        return a;
    }

    public synchronized JSONArray brandModels() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] r : brandModels) {
            a.put(new JSONObject().put("I", Integer.parseInt(r[0])).put("BI", Integer.parseInt(r[1]))
                    .put("BT", Integer.parseInt(r[2])).put("C", r[3]).put("N", r[4]));
        }
        return a;
    }

    public synchronized JSONArray nameValues() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] r : nameValues) {
            a.put(new JSONObject().put("I", Integer.parseInt(r[0])).put("NI", Integer.parseInt(r[1]))
                    .put("C", r[2]).put("N", r[3]).put("PV", r[4]));
        }
        return a;
    }
}
