/*
 * Plain holder that fastjson fills from the version JSON, later handed to the downloader.
 */
package killer.core.entity;

public class ScriptVersionInfo {
    public long version;
    public String down;
    public String downloadUrl;
    public String sha256;
}
