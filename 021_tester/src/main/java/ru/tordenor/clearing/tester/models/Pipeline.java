/*
 * Pairs one PipelineContext with an ordered list of Stage steps; both are stored and returned
 * exactly as passed in, without copying.
 */
package ru.tordenor.clearing.tester.models;

import java.util.List;

public class Pipeline {
    private final PipelineContext pipelineContext;
    private final List<Stage> stages;

    public Pipeline(PipelineContext pipelineContext, List<Stage> stages) {
        this.pipelineContext = pipelineContext;
        this.stages = stages;
    }

    public PipelineContext getPipelineContext() {
        return pipelineContext;
    }

    public List<Stage> getStages() {
        return stages;
    }

}
