// Stand-in for the checked task runtime's annotation (the runtime can't be had): a plain marker.
package rolez.annotation;

/** Marks a method that also has a task form. */
public @interface Task {}
