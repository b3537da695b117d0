// Stand-in for the checked task runtime's annotation (the runtime can't be had): a plain marker.
package rolez.annotation;

/** Marks a class whose objects are used through checked reads and writes. */
public @interface Checked {}
