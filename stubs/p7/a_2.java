// Stand-in for the Drive client's JSON factory as the code names it (the Android build of the Gson factory): the served GsonFactory, nothing more.
package p7;

import com.google.api.client.json.gson.GsonFactory;

public class a_2 extends GsonFactory {
}
