/*
 * Single step that reads and updates a shared PipelineContext.
 */
package ru.tordenor.clearing.tester.models;

import java.io.IOException;

public interface Stage {
    void run(PipelineContext pipelineContext) throws InterruptedException, IOException;
}
