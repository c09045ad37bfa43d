/*
 * Declares an empty final class with no fields or methods.
 */
package com.welletec.resource;

final public class ResourceRoot {
}
