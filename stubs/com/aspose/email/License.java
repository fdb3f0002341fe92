// Stand-in for Aspose.Email's License, written for this project: there is no key, so every
// licence is refused and the converter runs as the trial.
package com.aspose.email;

import java.io.InputStream;

public class License
{
	public void setLicense (InputStream stream)
	{
		throw new IllegalStateException ("no licence can be applied to the Aspose.Email stand-in");
	}
}
