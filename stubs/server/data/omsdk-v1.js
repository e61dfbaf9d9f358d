// Stands in for the Open Measurement SDK's script: only marks that it was loaded.
var omidStandInLoaded = true;
