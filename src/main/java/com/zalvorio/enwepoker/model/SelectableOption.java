package com.zalvorio.enwepoker.model;

/**
 * An entry of a search result list.
 */
public class SelectableOption {
}
