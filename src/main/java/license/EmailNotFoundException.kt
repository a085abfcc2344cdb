package license

//  Исключения

class EmailNotFoundException(message: String) : Exception(message, null)
