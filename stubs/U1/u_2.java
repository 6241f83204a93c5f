/*
 * Plain stand-in for Firebase messaging's notification part: title (a), body (d), tag (j) and
 * channel id (m).
 */
package U1;

public final class u_2 {
    public final String a;

    public final String d;

    public final String j;

    public final String m;

    public u_2(String title, String body, String tag, String channelId) {
        this.a = title;
        this.d = body;
        this.j = tag;
        this.m = channelId;
    }
}
