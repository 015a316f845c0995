package unnamed;

import java.util.ArrayList;
import java.util.List;

// the tracks that a bus track receives, each taken before (pre) or after (post) its fader
public final class Routing
{
    // the indices of the tracks routed into this one
    public final List<Integer> routes = new ArrayList<Integer>();

    // for each route, true if it is taken post-fader
    private final List<Boolean> post = new ArrayList<Boolean>();

    // routes a track into this one
    public final void add(int track, boolean isPost)
    {
        // Both lists grow together, so index i refers to the same route in each.
        routes.add(track);
        post.add(isPost);
    }

    // gets the track of a route
    public final int route(int index)
    {
        return routes.get(index);
    }

    // true if the route is taken post-fader
    public final boolean isPost(int index)
    {
        return post.get(index);
    }
}
