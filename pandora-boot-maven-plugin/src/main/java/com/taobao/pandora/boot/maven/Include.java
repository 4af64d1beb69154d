package com.taobao.pandora.boot.maven;

/**
 * include Dependency
 */
public class Include extends FilterableDependency {
}
