/*
 * Enumerates fixed report and test endpoints, each pairing a label with a URL; only the URL is
 * read, through getUrl, and three constants share one label.
 */
package com.renribex.main.webview;

public enum Config {
    test("test", "https://docs.example/doc/auth_simple.html"),
    openPost("openUrl", "http://log.example/receive/open.php"),
    installPost("openUrl", "http://log.example/receive/install.php"),
    crashPost("openUrl", "http://log.example/receive/crash.php");

    String name;
    String url;

    Config(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
