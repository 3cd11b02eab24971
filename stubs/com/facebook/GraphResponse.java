// Stand-in for the Facebook SDK (facebook-core): the answer to a Graph request. The code reads
// nothing from it.
package com.facebook;

public class GraphResponse {
}
