/* Stand-in for the workbench's ASL generation provider. */
package com.obvezo.aeintegration.framework.spi;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.framework.common.core.Diagnostic;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.List;

public interface AslGenerationProvider {
	boolean canGenerateAsl();

	void preAslGeneration(AslGenerationContext context, List<Diagnostic> diagnostics) throws AslGeneratorException;

	AslFunction generateAsl(AslProgram program, List<AslFunction> input, AslGenerationContext context, List<Diagnostic> diagnostics) throws AslGeneratorException;

	void postAslExecution(AslExecutionContext context, List<Diagnostic> diagnostics) throws AslGeneratorException;
}
