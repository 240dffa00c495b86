// Stand-in for RapidMiner 5: an object that operators pass on through their ports.
package com.rapidminer.operator;

import java.io.Serializable;

public interface IOObject extends Serializable {

    /** An independent copy. */
    IOObject copy();
}
