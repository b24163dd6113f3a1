package com.pelvefen.cashtocode.backend;

/**
 * Interface for a command to be executed
 */
interface ExecutableCommand {

    /**
     * Abstract method to execute that should be overridden for the class implementation
     */
    void execute();
}
